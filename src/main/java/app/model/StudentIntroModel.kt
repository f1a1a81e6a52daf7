/*
 * studentImage has no default, so every construction must supply it; type defaults to 0.
 */
package app.model

data class StudentIntroModel(
	var name:String="",
	var description:String="",
	var percentage:String="",
	var studentImage:Int,
	var type:Int=0,
)
