/*
 * Declares an empty Serializable type with no fields or behaviour of its own.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

public class GuessLikeInfo implements Serializable {

}
