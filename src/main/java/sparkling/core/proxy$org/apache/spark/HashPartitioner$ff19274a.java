/*
 * Subclasses Spark's HashPartitioner so that each overridden method can be replaced at run time by
 * a Clojure function stored in a persistent map under the method's name. Every override looks its
 * name up in that map. If a function is found, it is invoked with this followed by the method's
 * arguments, and the result is coerced to the Java return type. Otherwise the method falls back to
 * HashPartitioner's own behaviour.
 */
package sparkling.core.proxy$org.apache.spark;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.spark.HashPartitioner;

public class HashPartitioner$ff19274a extends HashPartitioner implements IProxy {
	public HashPartitioner$ff19274a(int partitions) {
		super(partitions);

	}

	/**
	 * Java serialization calls this private hook, so any attempt to write an instance fails at
	 * once with the class name in the exception.
	 */
	private void writeObject(ObjectOutputStream stream) throws NotSerializableException {
		throw new NotSerializableException("sparkling.core.proxy$org.apache.spark.HashPartitioner$ff19274a");
	}

	private void readObject(ObjectInputStream stream) throws NotSerializableException {
		throw new NotSerializableException("sparkling.core.proxy$org.apache.spark.HashPartitioner$ff19274a");
	}

	/**
	 * Volatile so that a map installed or replaced by one thread is seen by the others. Since
	 * RT.get on a null map yields null, every override falls back to the superclass until a map is
	 * set.
	 */
	private volatile IPersistentMap __clojureFnMap;

	public void __initClojureFnMappings(IPersistentMap m) {
		__clojureFnMap = m;
	}

	public void __updateClojureFnMappings(IPersistentMap m) {
		// Calls cons on the current map, so __initClojureFnMappings must have run first. Consing a
		// map merges its entries, and a newer function replaces an older one under the same name.
		__clojureFnMap = (IPersistentMap) __clojureFnMap.cons(m);
	}

	public IPersistentMap __getClojureFnMappings() {
		return __clojureFnMap;
	}

	public boolean equals(Object other) {
		Object f = RT.get(__clojureFnMap, "equals");
		return (f != null) ? (Boolean) (((IFn) f).invoke(this, other)) : super.equals(other);
	}

	public int hashCode() {
		Object f = RT.get(__clojureFnMap, "hashCode");
		return (f != null) ? ((Number) (((IFn) f).invoke(this))).intValue() : super.hashCode();
	}

	public int getPartition(Object key) {
		Object f = RT.get(__clojureFnMap, "getPartition");
		// Any Number result is accepted and narrowed with intValue, so a function returning the
		// Long 3 yields partition 3.
		return (f != null) ? ((Number) (((IFn) f).invoke(this, key))).intValue() : super.getPartition(key);
	}

	public int numPartitions() {
		Object f = RT.get(__clojureFnMap, "numPartitions");
		return (f != null) ? ((Number) (((IFn) f).invoke(this))).intValue() : super.numPartitions();
	}

	public String toString() {
		Object f = RT.get(__clojureFnMap, "toString");
		return (f != null) ? (String) (((IFn) f).invoke(this)) : super.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		Object f = RT.get(__clojureFnMap, "clone");
		return (f != null) ? ((IFn) f).invoke(this) : super.clone();
	}

}
