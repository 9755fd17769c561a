// Stand-in for AdWhirl's Millennial adapter (not served by any registry); the app only references the class.
package com.adwhirl.adapters;

public class MillennialAdapter {
}
