/*
 * A constant true; no setting or state is read to decide it.
 */
package config

/**
 * Whether stored crash and ANR reports may be uploaded: no reporting service is set up, so never.
 */
object ReportConfig {
    fun isUploadDisabled(): Boolean = true
}
