/*
 * Routes decoded Bluetooth responses to every registered OnParserListener. Raw strings go to
 * parseSLData or parseX1Data. Each one lazily creates its parser with this object as its listener,
 * so parsed results come back through onParseResp and fan out to all registered callbacks.
 * Register, unregister and dispatch all synchronize on this object.
 */
package com.briririo.blemodule.data

import app.ble.parser.BleResponseParser
import app.ble.parser.DeviceResponseParser
import com.briririo.blemodule.data.delegate.SLParserDelegate
import com.briririo.blemodule.data.delegate.X1ParserDelegate
import com.briririo.blemodule.listener.OnParserListener
import com.vise.log.ViseLog

object BleDataParserHelper : OnParserListener {

    private var slParserDelegate: SLParserDelegate? = null
    private var x1ParserDelegate: X1ParserDelegate? = null

    private val parserCallbacks: MutableList<OnParserListener> = mutableListOf()

    @Synchronized
    fun registerParserCB(callback: OnParserListener) {
        ViseLog.i("Add data parser: $callback")
        // Callbacks are compared with ==, so the same listener added twice is stored once.
        if(parserCallbacks.size>0) {
            parserCallbacks.forEach {
                if (it == callback) {
                    return
                }
            }
            parserCallbacks.add(callback)
        }else{
            parserCallbacks.add(callback)
        }
    }

    @Synchronized
    fun unregisterParserCB(callback: OnParserListener) {
        ViseLog.i("Remove data parser: $callback")
        parserCallbacks.iterator().also {
            while (it.hasNext()) {
                if (it.next() == callback) {
                    it.remove()
                }
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    ViseLog.e(e.toString())
                }
            }
        }
    }

    @Synchronized
    fun unregisterParserCBAll(){
        if(parserCallbacks.isNotEmpty()){
            // All listeners are dropped, including helpers that have not yet called destroy.
            parserCallbacks.clear()
        }
    }

    @Synchronized
    private fun initSlParser() {
        if (slParserDelegate == null) {
            // The parser calls back into this object, so its results reach every registered
            // listener.
            slParserDelegate = SLParserDelegate(BleResponseParser(this))
        }
    }

    @Synchronized
    private fun initX1Parser() {
        if (x1ParserDelegate == null) {
            x1ParserDelegate = X1ParserDelegate(DeviceResponseParser(this))
        }
    }

    /**
     * The parser is created once, on first use. initSlParser is synchronized, so two concurrent
     * first calls still make only one.
     */
    fun parseSLData(data: String) {
        initSlParser()
        slParserDelegate?.parse(data)
    }

    fun parseX1Data(data: String) {
        initX1Parser()
        x1ParserDelegate?.parse(data)
    }

    @Synchronized
    override fun onParseResp(type: Int, resp: Any?) {
        // Callbacks run newest first. Indexing from the end means a listener that removes itself
        // during its callback, on the same thread, does not shift the ones still to be called.
        for (i in (parserCallbacks.size - 1) downTo 0) {
            parserCallbacks[i].onParseResp(type, resp)
        }
    }

    /**
     * The message string is passed to listeners as the response object, under the given type.
     */
    fun dataReadingError(type: Int, message: String) {
        onParseResp(type, message)
    }
}
