// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat.interfaces

/** Answer to PermissionUtils.requestPermission: whether overlay permission is granted. */
interface OnPermissionResult {
    fun permissionResult(isOpen: Boolean)
}
