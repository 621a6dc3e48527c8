// Stand-in for the Echo Nest client, whose web service is gone.
package com.echonest.api.v4;

public class EchoNestException extends Exception {
}
