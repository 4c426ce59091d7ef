/*
 * Stand-in for the TV messaging SDK's com.samsung.multiscreen.Application, which is not served by any
 * package registry.
 */
package com.samsung.multiscreen;

public class Application {
}
