/*
 * Declares a Gson type token for a map of strings to ints.
 */
package com.renrilin.advantage

import com.google.gson.reflect.TypeToken
import java.util.HashMap

class HashMapStringIntTypeToken : TypeToken<HashMap<String, Int>>()
