module Admin::PostsHelper
end
