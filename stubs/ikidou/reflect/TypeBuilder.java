// Stand-in for ikidou TypeBuilder (ikidou.reflect): builds a java.lang.reflect.Type such as
// List<AuthUser> or Map<String, String> at run time, for Gson. Called as
// TypeBuilder.newInstance(raw).addTypeParam(..) / beginSubType(raw)..endSubType() ... build().
package ikidou.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TypeBuilder {

    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        if (raw == null) {
            throw new NullPointerException("raw class is null");
        }
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    /** Adds the next type argument of the type being built. */
    public TypeBuilder addTypeParam(Type type) {
        if (type == null) {
            throw new NullPointerException("type param is null");
        }
        args.add(type);
        return this;
    }

    /**
     * Wildcard arguments cannot be added: this stub has no addTypeParamExtends or
     * addTypeParamSuper, which ikidou's TypeBuilder offers.
     */
    public TypeBuilder addTypeParam(Class<?> clazz) {
        return addTypeParam((Type) clazz);
    }

    /** Starts a nested type argument (e.g. the AuthUser of List<AuthUser>), closed by endSubType(). */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    /** Ends the nested type started by beginSubType and adds it to the enclosing type. */
    public TypeBuilder endSubType() {
        // Misuse throws a plain IllegalStateException here, whereas ikidou throws its own
        // TypeBuilderException.
        if (parent == null) {
            throw new IllegalStateException("endSubType() without beginSubType()");
        }
        parent.addTypeParam(toType());
        return parent;
    }

    public Type build() {
        if (parent != null) {
            throw new IllegalStateException("beginSubType() without endSubType()");
        }
        return toType();
    }

    private Type toType() {
        if (args.isEmpty()) {
            return raw;
        }
        int expected = raw.getTypeParameters().length;
        if (expected != args.size()) {
            throw new IllegalStateException(raw.getName() + " takes " + expected
                    + " type parameter(s), " + args.size() + " given");
        }
        return new ParameterizedTypeImpl(raw, args.toArray(new Type[0]));
    }

    private static final class ParameterizedTypeImpl implements ParameterizedType {
        private final Class<?> raw;
        private final Type[] args;

        ParameterizedTypeImpl(Class<?> raw, Type[] args) {
            this.raw = raw;
            this.args = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args.clone();
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return raw.getEnclosingClass();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParameterizedType)) {
                return false;
            }
            ParameterizedType other = (ParameterizedType) o;
            Type owner = getOwnerType();
            Type otherOwner = other.getOwnerType();
            return raw.equals(other.getRawType())
                    && (owner == null ? otherOwner == null : owner.equals(otherOwner))
                    && Arrays.equals(args, other.getActualTypeArguments());
        }

        @Override
        public int hashCode() {
            Type owner = getOwnerType();
            return Arrays.hashCode(args) ^ raw.hashCode() ^ (owner == null ? 0 : owner.hashCode());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(raw.getName()).append('<');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(args[i].getTypeName());
            }
            return sb.append('>').toString();
        }
    }
}
