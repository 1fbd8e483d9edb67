/*
 * Annotated empty class; it declares no fields, constructors or methods.
 */
package com.talvotra.callkitrtc;

@SuppressWarnings({"unchecked", "deprecation"})
public class DataBindingTriggerClass {
}
