/*
 * Declares a response type with no fields, methods or superclass.
 */
package com.veldevel.apsara.slb.response;

public class ConfigListenerResponse {
}
