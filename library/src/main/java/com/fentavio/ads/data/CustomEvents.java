package com.fentavio.ads.data;

import java.io.Serializable;

/**
 * The "custom" part of an HTML or video ad. Serializable, as Video travels in an Intent; the SDK
 * hands it on and reads none of it.
 */
public class CustomEvents implements Serializable {
}
