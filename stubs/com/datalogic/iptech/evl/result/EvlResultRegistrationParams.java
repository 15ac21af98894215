/*
 * Stand-in of the Datalogic EVL result registration.
 */
package com.datalogic.iptech.evl.result;

public class EvlResultRegistrationParams {
}
