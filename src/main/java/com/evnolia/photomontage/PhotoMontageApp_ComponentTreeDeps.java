/*
 * Empty marker class that declares no members and carries no behavior.
 */
package com.evnolia.photomontage;

public final class PhotoMontageApp_ComponentTreeDeps {
}
