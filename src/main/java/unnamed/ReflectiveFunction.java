/*
 * Describes a callable function by kind, name, signature and flags, with equality and printing
 * that work without full Kotlin reflection. Equality with other KotlinFunction objects goes
 * through a cached reflected form.
 */
package unnamed;

public abstract class ReflectiveFunction extends CallableReference implements ViewChildren, KotlinFunction, ItemRenderer {
    public final byte kind;
    public final int flags;

    public ReflectiveFunction(int kind, Object container, Class ownerClass, String name, String signature, int flags) {
        // Bit 0 of flags becomes the boolean passed to CallableReference.
        super(container, ownerClass, name, signature, (flags & 1) == 1);
        this.kind = (byte) kind;
        this.flags = flags;
    }

    public ReflectiveFunction(int kind, Class ownerClass, String name, String signature, int flags) {
        // Without a container, NoReceiver.INSTANCE is used.
        this(kind, NoReceiver.INSTANCE, ownerClass, name, signature, flags);
    }

    @Override
    public int getKind() {
        return this.kind;
    }

    public KotlinFunction asReflected() {
        return this;
    }

    public boolean equals(Object other) {
        KotlinFunction reflected;
        if (other == this) return true;
        if (!(other instanceof ReflectiveFunction)) {
            // Another KotlinFunction is compared against the cached reflected form, which
            // asReflected makes this object, so the other side's equals decides.
            if (other instanceof KotlinFunction) {
                reflected = this.reflected;
                if (reflected == null) {
                    reflected = asReflected();
                    this.reflected = reflected;
                }
                return other.equals(reflected);
            }
            return false;
        }
        ReflectiveFunction that = (ReflectiveFunction) other;
        // Two instances match only if name, signature, flags, kind, receiver and createReflection
        // results all agree.
        return this.name.equals(that.name)
                && this.signature.equals(that.signature)
                && this.flags == that.flags
                && this.kind == that.kind
                && ObjectUtils.areEqual(this.receiver, that.receiver)
                && this.createReflection().equals(that.createReflection());
    }

    public int hashCode() {
        createReflection();
        // Combines name, the reflection's hash and signature, all of which equals compares, so
        // equal objects get equal hashes.
        return HashUtils.combineStringHash(name, createReflection().hashCode() * 31, 31) + signature.hashCode();
    }

    public String toString() {
        KotlinFunction r = this.reflected;
        if (r == null) {
            r = asReflected();
            this.reflected = r;
        }
        // A reflected form other than this prints itself; otherwise "<init>" prints as a
        // constructor and any other name as a function, both noting that reflection is
        // unavailable.
        if (r != this) return r.toString();
        String name = this.name;
        if ("<init>".equals(name)) return "constructor (Kotlin reflection is not available)";
        return HashUtils.concatThree("function ", name, " (Kotlin reflection is not available)");
    }
}
