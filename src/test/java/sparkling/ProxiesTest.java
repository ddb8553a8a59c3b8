/*
 * Tests two Clojure proxy classes, one over a Kryo serializer and one over Spark's
 * HashPartitioner, by installing Clojure functions as their methods through clojure.core's
 * init-proxy and update-proxy. Each test builds a proxy with the proxy helper. It then calls
 * methods directly or lets Kryo call them, checking that mapped functions replace behaviour and
 * unmapped methods keep the superclass behaviour. Each mapped function receives the proxy first,
 * then the method's arguments.
 */
package sparkling;

import static org.junit.Assert.*;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.IProxy;
import clojure.lang.RT;
import clojure.lang.RestFn;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.spark.HashPartitioner;
import org.junit.Test;

import sparkling.core.proxy$org.apache.spark.HashPartitioner$ff19274a;
import sparkling.serializers.proxy$com.esotericsoftware.kryo.Serializer$ff19274a;

/** Drives both proxies as clojure.core does, with Kryo calling the serializer. */
public class ProxiesTest {
	private static IFn core(String name) {
		return Clojure.var("clojure.core", name);
	}

	/** A Clojure function of any arity; body gets the arguments, the proxy first. */
	private static IFn fn(Function<Object[], Object> body) {
		// A required arity of zero lets the function take any number of arguments; they arrive as
		// one seq, which doInvoke turns into the array that body reads by index.
		return new RestFn() {
			public int getRequiredArity() {
				return 0;
			}

			protected Object doInvoke(Object args) {
				return body.apply(RT.seqToArray(RT.seq(args)));
			}
		};
	}

	/**
	 * Sets the given name-to-function pairs as the proxy's whole method map and returns the same
	 * proxy, so building and setup fit in one expression.
	 */
	private static <T> T proxy(T p, Object... mappings) {
		core("init-proxy").invoke(p, RT.map(mappings));
		return p;
	}

	private static Kryo kryoWith(Serializer$ff19274a s) {
		Kryo kryo = new Kryo();
		// Each writeObject, readObject or copy of a StringBuilder goes through this serializer.
		kryo.register(StringBuilder.class, s);
		return kryo;
	}

	@Test
	public void kryoWritesAndReadsThroughMappedFunctions() {
		List<Object> seen = new ArrayList<>();
		Serializer$ff19274a s = proxy(new Serializer$ff19274a(),
				"write", fn(a -> {
					// Write receives the proxy, the Kryo, the Output and the object, so index 0 is
					// recorded to show that the proxy comes first.
					seen.add(a[0]);
					((Output) a[2]).writeString(a[3].toString());
					return null;
				}),
				"read", fn(a -> new StringBuilder(((Input) a[2]).readString()).reverse()));
		Kryo kryo = kryoWith(s);
		Output out = new Output(64);
		kryo.writeObject(out, new StringBuilder("abc"));
		// "abc" is written unchanged and read back reversed as "cba", so both mapped functions
		// ran.
		assertEquals("cba", kryo.readObject(new Input(out.toBytes()), StringBuilder.class).toString());
		assertSame(s, seen.get(0));
	}

	@Test
	public void writeAndReadWithoutFunctionsThrow() {
		Kryo kryo = kryoWith(proxy(new Serializer$ff19274a()));
		// With an empty map, write and read throw UnsupportedOperationException whose message is
		// the method name.
		assertEquals("write", assertThrows(UnsupportedOperationException.class,
				() -> kryo.writeObject(new Output(8), new StringBuilder())).getMessage());
		assertEquals("read", assertThrows(UnsupportedOperationException.class,
				() -> kryo.readObject(new Input(new byte[] {Kryo.NOT_NULL}), StringBuilder.class)).getMessage());
	}

	@Test
	public void mappedFunctionsReplaceSerializerMethods() throws Exception {
		List<Object> calls = new ArrayList<>();
		Serializer$ff19274a s = proxy(new Serializer$ff19274a(),
				"setImmutable", fn(a -> calls.add(a[1])),
				"setAcceptsNull", fn(a -> calls.add(a[1])),
				"setGenerics", fn(a -> calls.add(a[2])));
		Class[] generics = {String.class};
		s.setImmutable(true);
		s.setAcceptsNull(true);
		s.setGenerics(new Kryo(), generics);
		assertEquals(Arrays.asList(true, true, generics), calls);
		// The mapped setters replaced the real ones, so the serializer's own flags stayed false.
		assertFalse(s.isImmutable());
		assertFalse(s.getAcceptsNull());

		// update-proxy merges these entries into the map and keeps the setter mappings.
		core("update-proxy").invoke(s, RT.map(
				"copy", fn(a -> "copy of " + a[2]),
				"isImmutable", fn(a -> true),
				"getAcceptsNull", fn(a -> true),
				"equals", fn(a -> "same".equals(a[1])),
				"hashCode", fn(a -> 7L + (1L << 32)),
				"toString", fn(a -> "proxy"),
				"clone", fn(a -> "cloned")));
		assertEquals("copy of x", kryoWith(s).copy(new StringBuilder("x")));
		assertTrue(s.isImmutable());
		assertTrue(s.getAcceptsNull());
		assertTrue(s.equals("same"));
		assertFalse(s.equals(s));
		assertEquals(7, s.hashCode());
		assertEquals("proxy", s.toString());
		assertEquals("cloned", s.clone());
	}

	@Test
	public void unmappedMethodsKeepKryoSerializerBehaviour() {
		Serializer$ff19274a s = proxy(new Serializer$ff19274a(true));
		Kryo kryo = kryoWith(s);
		StringBuilder original = new StringBuilder("x");
		// Unmapped copy keeps Kryo's default, which throws for a mutable serializer and returns
		// the original once it is immutable.
		assertThrows(KryoException.class, () -> kryo.copy(original));
		s.setImmutable(true);
		assertSame(original, kryo.copy(original));
		assertTrue(s.getAcceptsNull());
		s.setAcceptsNull(false);
		assertFalse(s.getAcceptsNull());
		assertTrue(s.equals(s));
		// Equality here is identity, so another proxy with the same flag is unequal.
		assertFalse(s.equals(new Serializer$ff19274a(true)));
		assertThrows(CloneNotSupportedException.class, s::clone);
	}

	@Test
	public void mappedPartitionFunctionsAreTruncatedToInt() {
		HashPartitioner$ff19274a p = proxy(new HashPartitioner$ff19274a(4),
				"getPartition", fn(a -> 2.9),
				"numPartitions", fn(a -> 7.5));
		// The mapped doubles 2.9 and 7.5 come back truncated to 2 and 7.
		assertEquals(2, p.getPartition("k"));
		assertEquals(7, p.numPartitions());
	}

	@Test
	public void unmappedPartitionerBehavesAsHashPartitioner() {
		HashPartitioner$ff19274a p = proxy(new HashPartitioner$ff19274a(5));
		HashPartitioner h = new HashPartitioner(5);
		assertEquals(0, p.getPartition(null));
		// In Java, -7 % 5 is -2; HashPartitioner shifts it to the non-negative 3, and a null key
		// goes to partition 0.
		assertEquals(3, p.getPartition(-7));
		assertEquals(h.getPartition("a"), p.getPartition("a"));
		assertEquals(5, p.numPartitions());
		assertTrue(p.equals(h) && h.equals(p));
		assertNotEquals(p, new HashPartitioner(4));
		assertEquals(h.hashCode(), p.hashCode());
	}

	@Test
	public void partitionerRefusesJavaSerialization() {
		NotSerializableException e = assertThrows(NotSerializableException.class,
				() -> new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new HashPartitioner$ff19274a(2)));
		assertEquals(HashPartitioner$ff19274a.class.getName(), e.getMessage());
	}

	@Test
	public void functionMapIsSetMergedAndReturned() {
		for (IProxy p : new IProxy[] {new Serializer$ff19274a(), new HashPartitioner$ff19274a(3)}) {
			IFn old = fn(a -> "old"), kept = fn(a -> 1), replaced = fn(a -> "new");
			// Updating before any init throws NullPointerException, because no map exists yet to
			// merge into.
			assertThrows(NullPointerException.class, () -> p.__updateClojureFnMappings(RT.map("toString", old)));
			p.__initClojureFnMappings(RT.map("toString", old, "hashCode", kept));
			assertEquals("old", p.toString());
			p.__updateClojureFnMappings(RT.map("toString", replaced));
			// proxy-mappings returns the merged map, with toString replaced and hashCode kept.
			assertEquals(RT.map("toString", replaced, "hashCode", kept), core("proxy-mappings").invoke(p));
			assertEquals("new", p.toString());
		}
	}
}
