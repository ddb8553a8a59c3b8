/*
 * Subclasses Kryo's Serializer so that each overridden method can be replaced by a Clojure
 * function found by method name in a persistent map. It follows the same lookup-then-fallback
 * pattern as the partitioner proxy. Each constructor passes its flags straight to the matching
 * Serializer constructor. The write and read methods have no superclass fallback, so an instance
 * can only serialize once the map holds "write" and "read" functions.
 */
package sparkling.serializers.proxy$com.esotericsoftware.kryo;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class Serializer$ff19274a extends Serializer implements IProxy {
	public Serializer$ff19274a(boolean acceptsNull, boolean immutable) {
		super(acceptsNull, immutable);

	}

	public Serializer$ff19274a(boolean acceptsNull) {
		super(acceptsNull);

	}

	public Serializer$ff19274a() {
		super();

	}

	/**
	 * Volatile for cross-thread visibility of map swaps; a null map makes every lookup miss.
	 */
	private volatile IPersistentMap __clojureFnMap;

	public void __initClojureFnMappings(IPersistentMap m) {
		__clojureFnMap = m;
	}

	public void __updateClojureFnMappings(IPersistentMap m) {
		// Merges new entries into the current map, which must already be non-null; same-named
		// entries are overwritten.
		__clojureFnMap = (IPersistentMap) __clojureFnMap.cons(m);
	}

	public IPersistentMap __getClojureFnMappings() {
		return __clojureFnMap;
	}

	public boolean getAcceptsNull() {
		Object f = RT.get(__clojureFnMap, "getAcceptsNull");
		return (f != null) ? (Boolean) (((IFn) f).invoke(this)) : super.getAcceptsNull();
	}

	public void setAcceptsNull(boolean acceptsNull) {
		Object f = RT.get(__clojureFnMap, "setAcceptsNull");
		// For void methods, the function's return value is ignored and only its side effects
		// matter.
		if (f != null)
			((IFn) f).invoke(this, acceptsNull);
		else
			super.setAcceptsNull(acceptsNull);
	}

	/**
	 * The function receives this, the Kryo instance and the original object, and its result is
	 * returned as the copy unchanged.
	 */
	public Object copy(Kryo kryo, Object original) {
		Object f = RT.get(__clojureFnMap, "copy");
		return (f != null) ? ((IFn) f).invoke(this, kryo, original) : super.copy(kryo, original);
	}

	public boolean isImmutable() {
		Object f = RT.get(__clojureFnMap, "isImmutable");
		return (f != null) ? (Boolean) (((IFn) f).invoke(this)) : super.isImmutable();
	}

	public Object clone() throws CloneNotSupportedException {
		Object f = RT.get(__clojureFnMap, "clone");
		return (f != null) ? ((IFn) f).invoke(this) : super.clone();
	}

	public void setGenerics(Kryo kryo, Class[] generics) {
		Object f = RT.get(__clojureFnMap, "setGenerics");
		if (f != null)
			((IFn) f).invoke(this, kryo, generics);
		else
			super.setGenerics(kryo, generics);
	}

	public void setImmutable(boolean immutable) {
		Object f = RT.get(__clojureFnMap, "setImmutable");
		if (f != null)
			((IFn) f).invoke(this, immutable);
		else
			super.setImmutable(immutable);
	}

	public int hashCode() {
		Object f = RT.get(__clojureFnMap, "hashCode");
		return (f != null) ? ((Number) (((IFn) f).invoke(this))).intValue() : super.hashCode();
	}

	public String toString() {
		Object f = RT.get(__clojureFnMap, "toString");
		return (f != null) ? (String) (((IFn) f).invoke(this)) : super.toString();
	}

	public boolean equals(Object other) {
		Object f = RT.get(__clojureFnMap, "equals");
		return (f != null) ? (Boolean) (((IFn) f).invoke(this, other)) : super.equals(other);
	}

	/**
	 * Without a "write" function this throws instead of delegating, because no base serialization
	 * exists here to fall back on.
	 */
	public void write(Kryo kryo, Output output, Object object) {
		Object f = RT.get(__clojureFnMap, "write");
		if (f != null)
			((IFn) f).invoke(this, kryo, output, object);
		else
			throw new UnsupportedOperationException(
					"write");
	}

	/**
	 * The function's return value becomes the deserialized object; nothing checks it against the
	 * requested type.
	 */
	public Object read(Kryo kryo, Input input, Class type) {
		Object f = RT.get(__clojureFnMap, "read");
		if (f != null)
			return ((IFn) f).invoke(this, kryo, input, type);
		throw new UnsupportedOperationException("read");
	}

}
