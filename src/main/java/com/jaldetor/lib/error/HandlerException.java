/*
 * Checked exception type that adds no fields, constructors or methods to Exception.
 */
package com.jaldetor.lib.error;

@SuppressWarnings("serial")
public class HandlerException extends Exception {

}
