/*
 * Maps no data field; only the inherited error envelope is read.
 */
package ru.torlerel.app.api.response.api2;

public class Basket2SaveResponse extends Base2Response {
}
