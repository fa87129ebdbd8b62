/*
 * Empty class with no fields or methods, so it holds no user data.
 */
package com.model;

public class User {
}
