/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.veldevel.apsara.slb.request;

public class ConfigListenerRequest {
}
