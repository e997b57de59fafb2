/*
 * Checked exception that carries a message, while its no-argument constructor passes the new
 * exception to SystemParameters.CheckEnvironment instead.
 */
package com.unity3d.player.exceptions;

import environment.SystemParameters;

public final class PlayerException extends Exception {

    public PlayerException(String message) {
        super(message);
    }
    
    public PlayerException() {
        SystemParameters.CheckEnvironment(this);
    }
}
