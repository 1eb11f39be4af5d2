/*
 * Holds the identity of a callable (receiver, owning class, name, signature) and resolves its
 * owner into a reflection target. The reflected field is transient, so Java serialization leaves
 * it out.
 */
package unnamed;

import java.io.Serializable;

public abstract class CallableReference implements ReflectiveCallable, Serializable {
    public final String name;
    public final Class owner;
    public final Object receiver;
    public transient ReflectiveCallable reflected;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public final ReflectionTarget getOwner() {
        boolean isTopLevel = this.isTopLevel;
        Class owner = this.owner;
        // A top-level callable gets a package view of the owning class, and any other callable
        // gets a class view.
        if (isTopLevel) {
            ReflectionFactoryHolder.factory.getClass();
            return new PackageReflection(owner);
        }
        ReflectionFactoryHolder.factory.getClass();
        return new ClassReflection(owner);
    }
}
