package net.lantavel.iClarityApi;

/**
 * The answer to a sign-up. It carries nothing: that the sign-up succeeded is all the caller learns.
 */
public class SignUpResponse {
}
