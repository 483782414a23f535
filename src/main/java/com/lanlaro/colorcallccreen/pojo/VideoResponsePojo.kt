/*
 * Nests the video list as data.posts, each post holding only a file name.
 */
package com.lanlaro.colorcallccreen.pojo

class VideoResponsePojo(val data: Data) {
    class Data(val posts: List<Post>)

    class Post(val file_name: String)
}
