/*
 * Stand-in for the Baidu map SDK's overlay base (the SDK is a map renderer).
 */
package com.baidu.mapapi.map;

public class Overlay {
}
