class UsersController < ApplicationController
  def index
    @users = User.all
  end

  def show
    @user = User.find(params[:id])
  end

  def create
    @user = User.create!(params.require(:user).permit(:name))
    redirect_to @user
  end

  def update
    User.find(params[:id]).update!(params.require(:user).permit(:name))
  end

  def destroy
    User.find(params[:id]).destroy
  end
end
