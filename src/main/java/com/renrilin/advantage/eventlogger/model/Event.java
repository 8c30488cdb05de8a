/*
 * Empty marker type: implementers share no methods through it.
 */
package com.renrilin.advantage.eventlogger.model;

public interface Event {

}
