// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat.enums

/** Edge snapping; DEFAULT (no snapping, the float stays where it is dropped) is the only one used. */
enum class SidePattern { DEFAULT }
