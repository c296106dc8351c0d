/*
 * Represents a reflected type as a raw class plus a tree of resolved type arguments. The from
 * overloads build it: a Class becomes a leaf, a ParameterizedType becomes a node whose arguments
 * are converted recursively, and other kinds collapse to a representative class. The overloads
 * taking extType also replace type variables with the matching argument of that enclosing type.
 */
package com.dc.angry.cross.processor.api;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public interface IType {

    /**
     * Other kinds are resolved by comparing their toString with each type parameter name of
     * extType's raw class. For example, with extType Box<String> and a declared T, Box declares T
     * at index 0, so the String leaf is returned.
     */
    static IType from(Type type, IType extType) {
        if (type instanceof Class) {
            return from((Class) type);
        } else if (type instanceof ParameterizedType) {
            return from((ParameterizedType) type, extType);
        } else {
            IType[] extGenericTypes = extType.getGenericTypes();
            TypeVariable<?>[] typeVariables = extType.getRawType().getTypeParameters();

            for (int i = 0; i < typeVariables.length && i < extGenericTypes.length; i++) {
                TypeVariable<?> typeVariable = typeVariables[i];
                if (typeVariable.getName().equals(type.toString())) {
                    // Relies on extType's generic types being in the same order as the class's
                    // type parameters; a raw extType has none, so its variables stay unresolved.
                    return extGenericTypes[i];
                }
            }

            // No name matched, as with a method's own type variable or a T[] whose text is not a
            // bare name, so the context-free conversion applies.
            return from(type);
        }
    }

    /**
     * Context-free conversion: every type variable becomes Object and every generic array becomes
     * Object[], whatever its component type.
     */
    static IType from(Type type) {
        if (type instanceof Class) {
            return from((Class) type);
        } else if (type instanceof ParameterizedType) {
            return from((ParameterizedType) type);
        } else if (type instanceof TypeVariable) {
            return from(Object.class);
        } else if (type instanceof GenericArrayType) {
            return from(Object[].class);
        } else if (type instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) type;

            // ? extends Number gives Number, while ? and ? super Integer give Object; lower bounds
            // are ignored.
            if (wildcardType.getUpperBounds().length == 1) {
                return from(wildcardType.getUpperBounds()[0]);
            } else {
                return from(Object.class);
            }
        } else {
            throw new RuntimeException("Impossible type");
        }
    }

    /**
     * A leaf with no arguments; used as extType, it leaves every variable unresolved.
     */
    static IType from(Class clazz) {
        return new IType() {
            @Override
            public boolean isGeneric() {
                return false;
            }

            @Override
            public Type getOriType() {
                return clazz;
            }

            @Override
            public Class<?> getRawType() {
                return clazz;
            }

            @Override
            public IType[] getGenericTypes() {
                return new IType[0];
            }
        };
    }

    /**
     * Builds a generic type from parts, as merge(List.class, from(String.class)) gives
     * List<String>. The synthetic ParameterizedType has no owner and rebuilds its argument array
     * from the parts on each call.
     */
    static IType merge(Class rawClass, IType... types) {
        ParameterizedType parameterizedType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                Type[] argTypes = new Type[types.length];
                for (int i = 0; i < types.length; i++) {
                    argTypes[i] = types[i].getOriType();
                }
                return argTypes;
            }

            @Override
            public Type getRawType() {
                return rawClass;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };

        return new IType() {
            @Override
            public boolean isGeneric() {
                return true;
            }

            @Override
            public Type getOriType() {
                return parameterizedType;
            }

            @Override
            public Class<?> getRawType() {
                return rawClass;
            }

            @Override
            public IType[] getGenericTypes() {
                return types;
            }
        };
    }

    /**
     * Without context, List<T> becomes a List node with an Object argument, while getOriType still
     * returns the declared type.
     */
    static IType from(ParameterizedType parameterizedType) {
        Type[] types = parameterizedType.getActualTypeArguments();
        IType[] genericTypes = new IType[types.length];
        for (int i = 0; i < types.length; i++) {
            Type type = types[i];
            if (type instanceof Class) {
                genericTypes[i] = from((Class) type);
            } else if (type instanceof ParameterizedType) {
                genericTypes[i] = from((ParameterizedType) type);
            } else {
                genericTypes[i] = from(type);
            }
        }

        return new IType() {
            @Override
            public boolean isGeneric() {
                return true;
            }

            @Override
            public Type getOriType() {
                return parameterizedType;
            }

            @Override
            public Class<?> getRawType() {
                return (Class<?>) parameterizedType.getRawType();
            }

            @Override
            public IType[] getGenericTypes() {
                return genericTypes;
            }
        };
    }

    /**
     * Nested variables resolve against extType, so with Box<String> the type List<T> gets a String
     * argument, yet getOriType keeps List<T>.
     */
    static IType from(ParameterizedType parameterizedType, IType extType) {
        Type[] types = parameterizedType.getActualTypeArguments();
        IType[] genericTypes = new IType[types.length];
        for (int i = 0; i < types.length; i++) {
            Type type = types[i];
            if (type instanceof Class) {
                genericTypes[i] = from((Class) type);
            } else if (type instanceof ParameterizedType) {
                genericTypes[i] = from((ParameterizedType) type, extType);
            } else {
                genericTypes[i] = from(type, extType);
            }
        }

        return new IType() {
            @Override
            public boolean isGeneric() {
                return true;
            }

            @Override
            public Type getOriType() {
                return parameterizedType;
            }

            @Override
            public Class<?> getRawType() {
                return (Class<?>) parameterizedType.getRawType();
            }

            @Override
            public IType[] getGenericTypes() {
                return genericTypes;
            }
        };
    }

    boolean isGeneric();

    Type getOriType();

    Class<?> getRawType();

    IType[] getGenericTypes();

}
