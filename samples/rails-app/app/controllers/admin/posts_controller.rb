module Admin
  class PostsController < ApplicationController
    def index
      @posts = Post.all
    end

    def destroy
      Post.find(params[:post_id]).destroy
    end
  end
end
