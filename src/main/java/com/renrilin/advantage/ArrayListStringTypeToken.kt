/*
 * Declares a Gson type token for a list of strings.
 */
package com.renrilin.advantage

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class ArrayListStringTypeToken : TypeToken<ArrayList<String>>()
