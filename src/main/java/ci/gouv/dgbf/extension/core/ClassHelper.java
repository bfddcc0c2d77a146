package ci.gouv.dgbf.extension.core;

public class ClassHelper {

    /**
     * Null parameter types and arguments select the constructor without arguments.
     */
    public <T> T instantiate(Class<T> klass,Class<?>[] parameterTypes,Object[] arguments) {
        try {
            return klass.getDeclaredConstructor(parameterTypes).newInstance(arguments);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Impossible d'instancier "+klass.getName(), exception);
        }
    }
}
