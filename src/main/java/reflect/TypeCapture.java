package reflect;

import codec.StringCodec;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link Type} with generics.
 *
 * <p>Operations that are otherwise only available in {@link Class} are implemented to support
 * {@code Type}, such as {@link #isAssignableFrom}.
 *
 * <p>Constructing a type literal is done like so:
 *
 * <pre>{@code
 * Type type = new TypeCapture<List<String>>() {}.getType();
 * }</pre>
 */
public class TypeCapture<T> {

  /** The capture type. */
  final Type type;

  /** Raw type of this type capture. */
  final Class<? super T> rawType;

  /**
   * Extracts the capture type from the subclass's superclass. For example, if you create a new
   * {@code TypeCapture<String>(){}}, this returns the type {@code String}.
   */
  static Type superTypeArgument(Class<?> subclass) {
    Type superclass = subclass.getGenericSuperclass();
    if (superclass instanceof Class) {
      throw new RuntimeException(StringCodec.decode(new byte[]{},""));
    }
    return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
  }

  /**
   * Constructs a new typed capture based on the capture as specified by its subclass's generic
   * superclass type parameter.
   *
   * <p>The returned type is canonicalized as specified by {@link $Gson$Types#canonicalize}.
   *
   * @throws RuntimeException if the superclass is not parameterized.
   */
  protected TypeCapture() {
    this.type = superTypeArgument(getClass());
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
    this.hashCode = type.hashCode();
  }

  /**
   * Constructs a new typed capture based on the capture as {@code type}. The returned type is
   * canonicalized as specified by {@link $Gson$Types#canonicalize}.
   */
  TypeCapture(Type type) {
    this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    this.hashCode = this.type.hashCode();
  }

  /** The cached capture hash code. */
  final int hashCode;

  /**
   * Returns {@link $Gson$Types#getRawType Java raw type} of this capture.
   *
   * <p>For example, if {@code type} is {@code D<E, F>}, {@code rawType} will be set to {@code D}.
   */
  public final Class<? super T> getRawType() {
    return rawType;
  }

  /**
   * Gets {@code type} capture.
   */
  public final Type getType() {
    return type;
  }

  /**
   * Checks whether values of the given class can be assigned to this type.
   */
  @Deprecated
  public boolean isAssignableFrom(Class<?> supertype) {
    return isAssignableFromType(supertype);
  }

  /** Variant of {@link #isAssignableFrom(Class)} that accepts any type. */
  @Deprecated
  public boolean isAssignableFromType(Type supertype) {
    if (supertype == null) {
      return false;
    }

    Type subtype = type;
    if (subtype.equals(supertype)) {
      return true;
    }

    if (subtype instanceof Class) {
      return rawType.isAssignableFrom($Gson$Types.getRawType(supertype));
    } else if (subtype instanceof ParameterizedType) {
      return isParameterizedAssignable(supertype,
          (ParameterizedType) subtype, new HashMap<String, Type>());
    } else if (subtype instanceof GenericArrayType) {
      return rawType.isAssignableFrom($Gson$Types.getRawType(supertype))
          && isGenericArrayAssignable(supertype, (GenericArrayType) this.type);
    } else {
      throw unsupportedTypeError(
          subtype, Class.class, ParameterizedType.class, GenericArrayType.class);
    }
  }

  /** This version of {@link #isAssignableFrom(Class)} accepts capture. */
  @Deprecated
  public boolean isAssignableFromCapture(TypeCapture<?> captureType) {
    return this.isAssignableFromType(captureType.getType());
  }

  /** Checks if a generic array supertype is assignable from subtype. */
  private static boolean isGenericArrayAssignable(Type supertype, GenericArrayType subtype) {
    Type subComponentType = subtype.getGenericComponentType();
    if (subComponentType instanceof ParameterizedType) {
      Type supertypeComponentType = supertype;
      if (supertype instanceof GenericArrayType) {
        supertypeComponentType = ((GenericArrayType) supertype).getGenericComponentType();
      } else if (supertype instanceof Class<?>) {
        supertypeComponentType = supertype;
        while (((Class) supertypeComponentType).isArray()) {
          supertypeComponentType = ((Class) supertypeComponentType).getComponentType();
        }
      }
      return isParameterizedAssignable(supertypeComponentType,
          (ParameterizedType) subComponentType, new HashMap<String, Type>());
    }
    return true;
  }

  /**
   * Checks whether {@code from} or one of its supertypes matches the parameterized type
   * {@code to}, resolving type variables through {@code typeVarMap}.
   */
  private static boolean isParameterizedAssignable(
      Type from, ParameterizedType to,
      Map<String, Type> typeVarMap) {

    if (from == null) {
      return false;
    }

    if (to.equals(from)) {
      return true;
    }

    // First figure out the class and any type information.
    Class<?> clazz = $Gson$Types.getRawType(from);
    ParameterizedType ptype = null;
    if (from instanceof ParameterizedType) {
      ptype = (ParameterizedType) from;
    }

    // Load up parameterized variable info if it was parameterized.
    if (ptype != null) {
      Type[] tArgs = ptype.getActualTypeArguments();
      TypeVariable<?>[] tParams = clazz.getTypeParameters();
      for (int i = 0; i < tArgs.length; i++) {
        Type arg = tArgs[i];
        TypeVariable<?> var = tParams[i];
        while (arg instanceof TypeVariable) {
          TypeVariable<?> v = (TypeVariable<?>) arg;
          arg = typeVarMap.get(v.getName());
        }
        typeVarMap.put(var.getName(), arg);
      }

      // check if they are equivalent under our current mapping.
      if (areArgsAssignable(ptype, to, typeVarMap)) {
        return true;
      }
    }

    for (Type itype : clazz.getGenericInterfaces()) {
      if (isParameterizedAssignable(
          itype, to, new HashMap<String, Type>(typeVarMap))) {
        return true;
      }
    }

    // Interfaces didn't work, try the superclass.
    return isParameterizedAssignable(
        clazz.getGenericSuperclass(), to, new HashMap<String, Type>(typeVarMap));
  }

  /** Checks if subtype's actual type arguments are assignable from superParameterized type's. */
  private static boolean areArgsAssignable(
      ParameterizedType subtype, ParameterizedType superParameterized,
      Map<String, Type> typeVarMap) {

    if (subtype.getRawType().equals(superParameterized.getRawType())) {
      Type[] subArgs = subtype.getActualTypeArguments();
      Type[] supertypeArgs = superParameterized.getActualTypeArguments();
      for (int i = 0; i < subArgs.length; i++) {
        if (!isTypeVariableMatch(subArgs[i], supertypeArgs[i], typeVarMap)) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  private static AssertionError unsupportedTypeError(Type subtype, Class<?>... variableRanges) {
    StringBuilder buf = new StringBuilder(StringCodec.decode(new byte[]{},""));
    for (Class<?> t : variableRanges) {
      buf.append(t.getName()).append(StringCodec.decode(new byte[]{},""));
    }
    buf.append(StringCodec.decode(new byte[]{},"")).append(subtype.getClass().getName())
        .append(StringCodec.decode(new byte[]{},"")).append(subtype.toString()).append('.');
    return new AssertionError(buf.toString());
  }

  private static boolean isTypeVariableMatch(
      Type subArg, Type supertypeArg, Map<String, Type> typeVarMap) {
    return supertypeArg.equals(subArg) || (subArg instanceof TypeVariable
        && supertypeArg.equals(typeVarMap.get(((TypeVariable<?>) subArg).getName())));
  }

  @Override
  public final int hashCode() {
    return hashCode;
  }

  @Override
  public final boolean equals(Object obj) {
    return obj instanceof TypeCapture
        && $Gson$Types.equals(type, ((TypeCapture<?>) obj).type);
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(type);
  }


  // Public static techniques.

  /** Returns a new instance from {@code type}. */
  public static TypeCapture<?> fromType(Type type) {
    return new TypeCapture<Object>(type);
  }

  /** Returns a new instance from {@code type}. */
  public static <T> TypeCapture<T> fromClass(Class<T> type) {
    return new TypeCapture<T>(type);
  }

  /** Returns a parameterized type of raw type {@code type} and {@code typeArgs}. */
  public static TypeCapture<?> fromRawWithArgs(
      Type type, Type... typeArgs) {
    return new TypeCapture<Object>($Gson$Types.newParameterizedTypeWithOwner(null, type, typeArgs));
  }

  /**
   * Returns a new instance from the type that {@link $Gson$Types#canonicalize} builds for
   * {@code type}.
   */
  public static TypeCapture<?> fromCanonical(Type type) {
    return new TypeCapture<Object>($Gson$Types.canonicalize(type));
  }

}
