/*
 * Request body of the sample endpoint, bound from JSON id and name.
 */
package com.symelin.logkit.test.beans;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class User implements Serializable {
    private Long id;
    private String name;
}
