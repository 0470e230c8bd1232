/*
 * Empty class whose instances Gson writes as an empty JSON object.
 */
package com.sytaren.ikomiks.models;

public class Signature {
}
