/*
 * Property reference whose compute returns itself. set calls callReflection, which throws for
 * synthetic Java properties or when getReflected returns this same object. Otherwise it passes the
 * call to the reflected property.
 */
package unnamed;

public final class SyntheticJavaProperty extends SyntheticPropertyBase implements Getter, SuspendFunction {
    public SyntheticJavaProperty(Object obj, Class<?> cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }

    @Override
    public final KCallable compute() {
        Reflection.factory.getClass();
        return this;
    }

    @Override
    public final Object set(Object obj, Object obj2) {
        callReflection();
        // Reached only if callReflection returns normally, and then raises NullPointerException.
        throw null;
    }

    public final void callReflection() {
        if (syntheticJavaProperty) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        KCallable reflected = getReflected();
        if (reflected == this) {
            throw new KotlinReflectionNotFoundError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((SyntheticJavaProperty) ((Getter) reflected)).callReflection();
    }
}
