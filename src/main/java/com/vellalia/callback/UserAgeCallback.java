/*
 * Receives the user's age from getUerAge, such as 20 or 0.
 */
package com.vellalia.callback;

public interface UserAgeCallback {
	void getUerAge(int age);
}
