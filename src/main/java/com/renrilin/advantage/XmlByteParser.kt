/*
 * Extracts values from XML-like byte buffers by plain byte matching, not a parser. openTag and
 * closeTag build "<name>" and "</name>", indexOfBytes locates them, and extractElement returns the
 * bytes between them for the read methods to decode as UTF-8. Missing tags and unparsable numbers
 * end as IllegalArgumentException.
 */
package com.renrilin.advantage

import java.nio.charset.Charset

class XmlByteParser {

    companion object {
        private val TAG = XmlByteParser::class.java.name
        /**
         * Encoded with the platform default charset, unlike the UTF-8 used when decoding values.
         */
        private val CAN_PREFIX = "getCAN ".toByteArray(Charset.defaultCharset())
    }

    /**
     * For "<v>12</v>" the open tag is at 0, the close tag is searched from there and found at 5,
     * and bytes 3 until 5 give "12". "<v></v>" gives an empty array. A missing open or close tag
     * throws, with the tag and the whole buffer in the message.
     */
    @Throws(IllegalArgumentException::class)
    private fun extractElement(xml: ByteArray, tagName: ByteArray): ByteArray {
        // find the open and close tag positions. We will extract content between them
        val openTag = openTag(tagName)
        val startTag = indexOfBytes(0, xml, openTag)
        if (startTag >= 0) {
            val endTag = indexOfBytes(startTag, xml, closeTag(tagName))
            if (startTag + openTag.size < endTag) {
                //Return extract range
                return xml.copyOfRange(startTag + openTag.size, endTag)
            } else if ((startTag + openTag.size) == (endTag)) {
                return ByteArray(0)
            }
        }
        throw IllegalArgumentException("XML tag not found - \"${tagName.toString(charset = Charsets.UTF_8)}\" in :${xml.toString(charset = Charsets.UTF_8)}")
    }

    /**
     * Returns the first index at or after startPos where smallerArray matches, e.g. "</a>" in
     * "<a>1</a>" is 4. It returns -1 for null input, a pattern longer than the buffer, or no
     * match. Scanning stops at the first zero byte, so nothing after zero padding is ever matched.
     */
    private fun indexOfBytes(startPos: Int, outerArray: ByteArray?, smallerArray: ByteArray?): Int {
        if (outerArray != null && smallerArray != null) {
            if (outerArray.size >= smallerArray.size) {
                for (i in startPos until outerArray.size) {
                    if (outerArray[i] == 0.toByte()) {
                        break
                    }
                    var found = true
                    for (j in smallerArray.indices) {
                        if (i + j >= outerArray.size || outerArray[i + j] != smallerArray[j]) {
                            found = false
                            break
                        }
                    }
                    if (found)
                        return i
                }
            }
        }
        return -1
    }

    private fun openTag(tagName: ByteArray): ByteArray {
        // ==> "<" tag ">"
        val ret = ByteArray(tagName.size + 2)
        ret[0] = '<'.code.toByte()
        ret[ret.size - 1] = '>'.code.toByte()
        System.arraycopy(tagName, 0, ret, 1, tagName.size)
        return ret
    }

    private fun closeTag(tagName: ByteArray): ByteArray {
        // ==> "</" tag ">"
        val ret = ByteArray(tagName.size + 3)
        ret[0] = '<'.code.toByte()
        ret[1] = '/'.code.toByte()
        ret[ret.size - 1] = '>'.code.toByte()
        System.arraycopy(tagName, 0, ret, 2, tagName.size)
        return ret
    }

    fun containsTag(xml: ByteArray?, tagName: ByteArray): Boolean {
        val openTag = openTag(tagName)
        val startTag = indexOfBytes(0, xml, openTag)
        if (startTag >= 0) {
            // The close tag's length is added to its index, so an empty element still counts as
            // present: for "<a></a>", 0 + 3 < 3 + 4.
            val endTag = indexOfBytes(startTag, xml, closeTag(tagName)) + closeTag(tagName).size
            return startTag + openTag.size < endTag
        }
        return false
    }

    fun indexOfCanPrefix(content: ByteArray?): Int {
        // Returns the position of "getCAN ", or -1 for null content or no match.
        return indexOfBytes(0, content, CAN_PREFIX)
    }

    /**
     * Throws, rather than returning false, when the tag is missing or not numeric.
     */
    fun isTagValueOne(xml: ByteArray, tagName: ByteArray): Boolean {
        return readInt(xml, tagName) == 1
    }

    @Throws(IllegalArgumentException::class)
    fun readFloat(xml: ByteArray, tagName: ByteArray): Float {
        val displayName = readString(xml, tagName)
        // toFloat throws NumberFormatException, itself an IllegalArgumentException, for
        // non-numeric text.
        return displayName?.toFloat()
            ?: throw IllegalArgumentException("XML Float is null")
    }

    @Throws(IllegalArgumentException::class)
    fun readInt(xml: ByteArray, tagName: ByteArray): Int {
        var displayName: String? = readString(xml, tagName)
        if (displayName == null) {
            throw IllegalArgumentException("XML Integer is null")
        }
        // Drops any fractional part before toInt, so "23.5" becomes 23.
        val pos = displayName.indexOf(".")
        if (pos > 0) {
            displayName = displayName.substring(0, pos)
        }
        return displayName.toInt()
    }

    @Throws(IllegalArgumentException::class)
    fun readString(xml: ByteArray, tagName: ByteArray): String {
        val strRet = extractElement(xml, tagName)
            ?: throw IllegalArgumentException("XML String is null")
        return String(strRet, Charsets.UTF_8)
    }

    /**
     * Reads a number written inside the opening tag right after its name. With tag "len" and
     * "<len42>", the bytes from after "<len" to the next ">" are "42", giving 42. If there is no
     * such tag or nothing lies between the name and ">", it throws.
     */
    @Throws(IllegalArgumentException::class)
    fun readTagInt(xml: ByteArray?, tagName: ByteArray): Int {
        // ==> "<" tag
        val startTag = ByteArray(1 + tagName.size)
        startTag[0] = '<'.code.toByte()
        System.arraycopy(tagName, 0, startTag, 1, tagName.size)
        val tagStart = indexOfBytes(0, xml, startTag)
        if (tagStart >= 0) {
            val endTag = ">".toByteArray(Charsets.UTF_8)
            val endStart = indexOfBytes(tagStart + startTag.size, xml, endTag)
            if (tagStart + startTag.size < endStart) {
                val tagContent = ByteArray(endStart - (tagStart + startTag.size))
                System.arraycopy(xml, tagStart + startTag.size, tagContent, 0, tagContent.size)
                return tagContent.toString(Charsets.UTF_8).toInt()
            }
        }
        throw IllegalArgumentException("XML tag not found - ${tagName.toString(charset = Charsets.UTF_8)} in :${(xml ?: ByteArray(0)).toString(charset = Charsets.UTF_8)}")
    }
}
