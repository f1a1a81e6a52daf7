/*
 * Random2 is an abstract source of ints. Its companion Default forwards both calls to a Random2
 * obtained from PlatformSupport. When serialized, Default is replaced by SerializedForm, whose
 * readResolve returns Default again, so deserializing always gives back the same singleton.
 */
package app.random

import app.platform.PlatformSupport
import java.io.Serializable

public abstract class Random2 {
    public abstract fun nextInt() : Int

    public abstract fun nextInt(bound : Int ) : Int

    public companion object Default : Random2(), Serializable {
        /**
         * Implementation that [Default] delegates to.
         */
        private val defaultImpl : Random2 = PlatformSupport.instance.defaultRandom()

        public override fun nextInt():Int {
            return defaultImpl.nextInt()
        }

        public override fun nextInt(bound: Int):Int {
            return defaultImpl.nextInt(bound)
        }

        /**
         * Writes a stand-alone marker object instead of the delegate's state.
         */
        private fun writeReplace():Any {
            return SerializedForm
        }

        /**
         * Serialized form of [Default]
         */
        private object SerializedForm : Serializable {
            private const val serialVersionUID : Long = 0
            private fun readResolve():Any {
                return Default
            }
        }
    }
}
