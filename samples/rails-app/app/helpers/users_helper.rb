module UsersHelper
  def user_label(user)
    user.name
  end
end
