package practice

/**
 * Marks the study-step fragment that UnderstandCumAppFragment.sharedListener keeps: the one whose
 * view was created last.
 */
interface SharedListener
