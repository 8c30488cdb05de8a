package com.renrilin.advantage.uart

/** The aircon handler's frame writer; it holds no state of its own yet. */
class FrameWriter
