// Stand-in for the Facebook Android SDK's GraphResponse, handed with each GraphRequest answer; the
// app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
