/*
 * Not part of the game: a Java agent that corrects the host, MicroEmulator, at load time. Its
 * Sprite.collidesWithPixelLevel places the current frame with the strip's row count where paint
 * uses the column count, so on any frame but the first of a one-row strip an overlap throws
 * IllegalArgumentException. Each read of the field rows in that method becomes a read of cols;
 * nothing else changes. It uses the ASM 3.1 that MicroEmulator brings.
 */
package agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class SpriteCollisionFix implements ClassFileTransformer {

    private static final String SPRITE = "javax/microedition/lcdui/game/Sprite";

    public static void premain(String arguments, Instrumentation instrumentation) {
        instrumentation.addTransformer(new SpriteCollisionFix());
    }

    public byte[] transform(ClassLoader loader, String className, Class redefined, ProtectionDomain domain, byte[] bytes) {
        if (!SPRITE.equals(className)) {
            return null;
        }
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassAdapter(writer) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor method = super.visitMethod(access, name, desc, signature, exceptions);
                if (!"collidesWithPixelLevel".equals(name)) {
                    return method;
                }
                return new MethodAdapter(method) {
                    public void visitFieldInsn(int opcode, String owner, String field, String type) {
                        boolean rowsRead = opcode == Opcodes.GETFIELD && SPRITE.equals(owner) && "rows".equals(field);
                        super.visitFieldInsn(opcode, owner, rowsRead ? "cols" : field, type);
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }
}
