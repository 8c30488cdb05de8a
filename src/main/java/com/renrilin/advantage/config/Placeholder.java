/*
 * Declares an empty final class with no members.
 */
package com.renrilin.advantage.config;

public final class Placeholder {}
