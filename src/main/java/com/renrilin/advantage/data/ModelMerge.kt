/*
 * Implements the reflective merge and reset behind the data classes' update and clear. merge walks
 * a target's serialized fields and recurses into model objects and maps of models. As it goes it
 * builds the path that the ChangeSet is given before each add. mergeMap handles keyed maps and
 * stores new entries as Gson copies. Field lists are cached per class, so the reflection is done
 * once for each class.
 */
package com.renrilin.advantage.data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap

/**
 * The update() of the system-state classes: copies each JSON field of a source object that is
 * set and differs into the target and records it in a ChangeSet under its Firebase path
 * ("/aircons/ac1/info/setTemp"). Nested objects are merged field by field; maps of objects by key.
 * ZoneData and HueBridge keep their own update(). With permitDelete a field the source lacks is
 * recorded as null, and a key missing from a non-null source map is removed.
 */
internal object ModelMerge {
    @JvmField
    val gson: Gson = Gson()

    private val fieldCache = ConcurrentHashMap<Class<*>, List<Field>>()

    /**
     * Walks the class and all its superclasses, so Monitor is merged with the fields MonitorData
     * declares. Only non-static, non-transient fields that carry SerializedName count.
     */
    private fun fields(c: Class<*>): List<Field> = fieldCache.getOrPut(c) {
        generateSequence(c) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && it.isAnnotationPresent(SerializedName::class.java) }
            .onEach { it.isAccessible = true }.toList()
    }

    /**
     * A model is any non-enum class in this package, and such fields are merged in place rather
     * than replaced. Lists and all other types are compared with equals and replaced whole.
     */
    private fun isModel(c: Any?) = c is Class<*> && !c.isEnum && c.name.startsWith("com.renrilin.advantage.data.")

    /**
     * The second type argument of a map field, e.g. AirconData for TreeMap<String?, AirconData?>;
     * null when the field's type is not parameterised.
     */
    private fun mapValueType(f: Field) = (f.genericType as? ParameterizedType)?.actualTypeArguments?.getOrNull(1)

    /**
     * path always ends with a slash and grows by one name per level: / then /aircons/ then
     * /aircons/ac1/.
     */
    fun merge(target: Any, source: Any, changes: ChangeSet?, permitDelete: Boolean, path: String = "/"): Boolean {
        when (target) {
            is ZoneData -> {
                // ZoneData's update gets its path through setPath here, not as an argument.
                changes?.setPath(path)
                return target.update(source as ZoneData, changes, null, permitDelete)
            }
            is HueBridge -> return target.update(source as HueBridge, changes, permitDelete)
        }
        var changed = false
        for (f in fields(target.javaClass)) {
            val name = f.getAnnotation(SerializedName::class.java)!!.value
            val new = f.get(source)
            val old = f.get(target)
            // A null source field never overwrites the target. With permitDelete, a set target
            // field is recorded as a null change.
            if (new == null) {
                if (permitDelete && old != null) {
                    changes?.setPath(path)
                    changes?.add(name, null)
                    changed = true
                }
            } else if (old == null) {
                // The source's own object is stored, not a copy, so target and source share it
                // afterwards.
                f.set(target, new)
                changes?.setPath(path)
                changes?.add(name, new)
                changed = true
            } else if (isModel(f.type)) {
                // or, not ||, so that the nested merge still runs after an earlier field has
                // already changed.
                changed = merge(old, new, changes, permitDelete, "$path$name/") or changed
            } else if (old is MutableMap<*, *> && isModel(mapValueType(f))) {
                @Suppress("UNCHECKED_CAST")
                changed = mergeMap(old as MutableMap<Any?, Any?>, new as Map<*, *>, changes, permitDelete, "$path$name/") or changed
            } else if (old != new) {
                f.set(target, new)
                changes?.setPath(path)
                changes?.add(name, new)
                changed = true
            }
        }
        return changed
    }

    /**
     * Entries are matched by the map's own key equality. Keys found only in the target survive
     * unless permitDelete is set.
     */
    private fun mergeMap(target: MutableMap<Any?, Any?>, source: Map<*, *>, changes: ChangeSet?, permitDelete: Boolean, path: String): Boolean {
        var changed = false
        for ((key, value) in source) {
            val old = target[key]
            // A new key, or a value that is null on either side, is replaced whole. Two non-null
            // values are merged in place and record their changes under the key's path.
            if (old == null || value == null) {
                if (old != value) {
                    target[key] = value?.let { gson.fromJson(gson.toJson(it), it.javaClass) } // a copy: the source stays its own
                    changes?.setPath(path)
                    changes?.add(key.toString(), value)
                    changed = true
                }
            } else {
                changed = merge(old, value, changes, permitDelete, "$path$key/") or changed
            }
        }
        // The keys to drop are gathered first, because removing from target while iterating its
        // keys would throw.
        val gone = if (permitDelete) target.keys.filter { !source.containsKey(it) } else emptyList()
        for (key in gone) {
            target.remove(key)
            changes?.setPath(path)
            changes?.addSetValue(key.toString(), null)
            changed = true
        }
        return changed
    }

    /** Sets every JSON field back to what a new object holds. */
    fun clear(target: Any) {
        // Needs a no-argument constructor. The fresh instance's objects are assigned directly, so
        // nested models become that instance's objects, not reset versions of the old ones.
        val fresh = target.javaClass.getDeclaredConstructor().newInstance()
        for (f in fields(target.javaClass)) f.set(target, f.get(fresh))
    }
}
