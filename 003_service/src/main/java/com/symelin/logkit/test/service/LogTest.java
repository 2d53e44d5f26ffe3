/*
 * Declares a serializable contract whose single method accepts a User and returns nothing.
 */
package com.symelin.logkit.test.service;

import com.symelin.logkit.test.beans.User;

import java.io.Serializable;

public interface LogTest extends Serializable {
    void test(User user);
}
