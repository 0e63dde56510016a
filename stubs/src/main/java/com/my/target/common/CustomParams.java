// Stand-in for the outside myTarget SDK (com.my.target), not the real one.
// Targeting parameters of an ad (returned by getCustomParams()).
package com.my.target.common;

public class CustomParams {
    private int age;         // 0 = not set
    private int gender = -1; // -1 = unknown, 1 and 2 as set by the caller

    /** Sets the age. */
    public void h(int age) {
        this.age = age;
    }

    /** Sets the gender. */
    public void j(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }
}
