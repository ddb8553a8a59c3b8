;; Builds both proxy classes, hands them Clojure functions with init-proxy, and uses them
;; through Kryo and through the partitioner.
(import '[sparkling.serializers.proxy$com.esotericsoftware.kryo Serializer$ff19274a]
        '[sparkling.core.proxy$org.apache.spark HashPartitioner$ff19274a]
        '[com.esotericsoftware.kryo Kryo]
        '[com.esotericsoftware.kryo.io Input Output]
        '[java.util UUID])

(def serializer
  (init-proxy (Serializer$ff19274a.)
              {"write" (fn [_ _ ^Output out ^UUID id]
                         (.writeLong out (.getMostSignificantBits id))
                         (.writeLong out (.getLeastSignificantBits id)))
               "read" (fn [_ _ ^Input in _] (UUID. (.readLong in) (.readLong in)))}))

(def kryo (doto (Kryo.) (.register UUID serializer)))

(doseq [id [(UUID. 1 2) (UUID/fromString "123e4567-e89b-12d3-a456-426614174000")]]
  (let [out (Output. 64)]
    (.writeObject kryo out id)
    (println "read back:" (.readObject kryo (Input. (.toBytes out)) UUID))))

(def partitioner
  (init-proxy (HashPartitioner$ff19274a. 4)
              {"getPartition" (fn [_ k] (if (keyword? k) 3 (mod (hash k) 4)))}))

(doseq [k [:a "b" 42 nil]]
  (println "partition of" (pr-str k) "->" (.getPartition partitioner k)))
(println "partitions:" (.numPartitions partitioner))
