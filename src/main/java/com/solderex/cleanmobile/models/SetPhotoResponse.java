/*
 * Declares no fields, so reading JSON into it keeps no values.
 */
package com.solderex.cleanmobile.models;

public class SetPhotoResponse {

}
