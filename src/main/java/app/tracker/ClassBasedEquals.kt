/*
 * Makes all instances of one exact runtime class equal to each other, with matching hash codes.
 */
package app.tracker

open class ClassBasedEquals : Control {
  public override fun equals(other: Any?): Boolean {
    return this === other || javaClass == other?.javaClass
  }

  public override fun hashCode(): Int {
    return javaClass.hashCode()
  }
}
