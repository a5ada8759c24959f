package com.skin;

/** ResKeys under the name the older set-up screens use. */
public class SkinColorUtils extends ResKeys {
}
