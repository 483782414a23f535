package com.lanlaro.colorcallccreen.utils

class Constants {

    companion object{
        fun getThumbLink(response:String):String
        {
            return response.replace("SamRivers_color_caller_screen/","SamRivers_color_caller_screen/thumbs/").replace(".mp4",".webp")
        }

        fun getFileName(response:String):String
        {
            return response.substring(response.lastIndexOf("/") + 1)
        }
        private val MyPref = "MyPref"
        val myPref:String
            get() = MyPref

    }



}
