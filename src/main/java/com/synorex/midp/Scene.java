/*
 * Declares an empty interface; implementing classes need not provide any methods.
 */
package com.synorex.midp;

public interface Scene 
{
}
