/*
 * The kinds of call dispatch a method reports through getInvocationType.
 */
package apex.jorje.semantic.symbol.member.method;

public enum InvocationType {STATIC, VIRTUAL, SPECIAL, INTERFACE, DYNAMIC}
